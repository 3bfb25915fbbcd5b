package com.calvitro.struts.autoValidator;

import com.calvitro.struts.form.BeanFormClass;
import com.calvitro.struts.form.config.BeanFormPropertyConfig;
import com.calvitro.utils.BeanHelper;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.hibernate.MappingException;
import net.sf.hibernate.cfg.Configuration;
import net.sf.hibernate.mapping.Column;
import net.sf.hibernate.mapping.Component;
import net.sf.hibernate.mapping.PersistentClass;
import net.sf.hibernate.mapping.Property;
import net.sf.hibernate.mapping.SimpleValue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.validator.Arg;
import org.apache.commons.validator.Field;
import org.apache.commons.validator.Form;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.xml.BeansDtdResolver;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 
 * add validate rule to form property depends on hibernate xml mapping<br>
 * <pre>
 *  &lt;plug-in className="com.calvitro.struts.autoValidator.SpringHibernateAutoValidatorPlugin"&gt;
 *  &lt;!-- required. location of the file listing the hibernate mapping resources --&gt;
 *  &lt;set-property property="path" value="/WEB-INF/hibernate.cfg.xml"/&gt;
 *  &lt;!-- required. xpath expression to select resources file location,the result of this expression must be text node or a attribute. --&gt;
 *  &lt;set-property property="xpath" value="/hibernate-configuration/session-factory/mapping"/&gt;
 *  &lt;!-- optional. if true the file is loaded from the web context, otherwise from the classpath. default true --&gt;
 *  &lt;set-property property="useServletContext" value="true"/&gt;
 *  &lt;!-- required spring dateSource bean name, used to get table meta data --&gt;
 *  &lt;set-property property="dateSourceId" value="dataSource"/&gt;
 *  &lt;!-- optional. catalog used to get table meta data --&gt;
 * 	&lt;set-property property="catalog" value=""/&gt;
 *  &lt;!-- optional. schema pattern used to get table meta data --&gt;
 * 	&lt;set-property property="schemaPattern" value=""/&gt;
 *  &lt;!-- optional. if use table name upper case when get table meta data --&gt;
 *  &lt;set-property property="tableNameUpperCase" value="false"/&gt;
 *  &lt;!-- optional. if use column name upper case when get table meta data --&gt;
 *  &lt;set-property property="columnNameUpperCase" value="false"/&gt;
 * &lt;/plug-in&gt;
 * 
 * </pre>
 * 
 */
public class SpringHibernateAutoValidatorPlugin extends AutoValidatorPlugin {
	private Log log = LogFactory.getLog(SpringHibernateAutoValidatorPlugin.class);
	protected Map lengthMap = new HashMap();
		
	/** hibernate configuration **/
	protected Configuration configuration;
	/** connection used to read table meta information  **/
	protected Connection conn;
	/** use table name upper case */
	protected boolean tableNameUpperCase = false;
	/** use column name upper case  */
	protected boolean columnNameUpperCase = false;
	/**
	 * Used both as the validator rule name and as the var name holding the length.
	 */
	protected static final String MAXLENGTH = "maxlength";

	/******************************************************************
	 * 
	 * config data 
	 * 
	 *******************************************************************/ 
	/** load the file from web context instead of classpath */
	protected boolean useServletContext = true;
	/** location of the file listing the hibernate mapping resources */
	protected String path;
	/** expression selecting the hibernate mapping resources */
	protected String xpath;
	/** datasource bean id */
	private String dateSourceId;
	private String catalog = null;
	private String schemaPattern = null;
	
	static Class stringClass;
	static Class environmentClass;
	
	/**
	 * constructor
	 */
	public SpringHibernateAutoValidatorPlugin() {
		super();
	}
	
	/**
	 * get table Name from hibernate class mapping
	 * @param classMapping
	 * @param name
	 * @return
	 */
	private String getTableName(PersistentClass classMapping, String name) {
		// For a dotted path this is the table of the class that owns the last segment. It returns
		// null (and logs) when that class has no mapping.
		classMapping = this.getPropertyParentClassMapping(classMapping, name);
		if ( null == classMapping ){
			this.log.info("class "+ name + " has no classMappping");
			return null;	
		}
		return classMapping.getTable().getName();
	}
	
	/**
	 * get the class mapping owning the last part of a dotted property path
	 * @param classMapping
	 * @param name
	 * @return
	 */
	private PersistentClass getPropertyParentClassMapping(PersistentClass classMapping,String name){
		// For "address.street" this resolves the type of "address" on the mapped class and returns
		// that type's mapping, which may be null if the type is unmapped. For "a.b.c" the whole
		// "a.b" is passed to BeanHelper. The shortened name is not returned to the caller.
		Class clazz = classMapping.getMappedClass();
		int index = name.lastIndexOf('.');
		if (index != -1) {
			String className = name.substring(0,index);
			name = name.substring(index+1);
			clazz = BeanHelper.getProperyType(clazz,className);
			classMapping = this.configuration.getClassMapping(clazz);
		}
		return  classMapping;
	}
	
	/**
	 * get the last part of a dotted property path
	 * @param name
	 * @return
	 */
	private String getLastProperty(String name){
		// "address.street" gives "street", and a name without dots is returned unchanged.
		int index = name.lastIndexOf('.');
		if (index != -1) {
			name = name.substring(index+1);
		}
		return name;
	}

	/**
	 * find property column name from hibernate class mapping
	 * @param classMapping
	 * @param name
	 * @return
	 */
	private String getColumnName(PersistentClass classMapping, String name) {
		classMapping = getPropertyParentClassMapping(classMapping,name);
		name = this.getLastProperty(name);
		if (classMapping == null) {
			return null;
		}
		Property property = null;
			// The identifier property is checked first. A MappingException from getProperty is
			// treated the same as not found.
			property = classMapping.getIdentifierProperty();
			if (property==null || !property.getName().equals(name)) {
				try {
			      property = classMapping.getProperty(name);
				} catch (MappingException e) {
				  property = null;
				}
			}
			if (property != null) {
				
			} else {
				// Fallback for a composite id embedded in the mapped class itself (the component
				// class equals the mapped class): its parts are searched by name.
				SimpleValue identifier = classMapping.getIdentifier();
				if (identifier instanceof Component) {
					Component component = (Component)identifier;
					if (component.getComponentClass().equals(classMapping.getMappedClass())) {
						Iterator itor = component.getPropertyIterator();
						while (itor.hasNext()) {
							Property candidate = (Property) itor.next();
							if (candidate.getName().equals(name)) {
								property = candidate;
								break;
							}
						}
					}
				}
			}
		if (property == null) {
			this.log.info("column not found for property "+classMapping.getName()+":"+name);
			return null;
		}
		// Only single-column properties give a column name. Multi-column ones return null, so no
		// length rule is added.
		if (property.getColumnSpan() == 1) {
			return ((Column)property.getColumnIterator().next()).getName();
		} else {
			//composite property
			return null;
		}
	}
	
	/**
	 * add validate rule for form field
	 * @param form
	 * @param beanFormClass
	 * @param propertyConfig
	 */
	protected void addValidateRules(Form form,BeanFormClass beanFormClass,BeanFormPropertyConfig propertyConfig){
		// Base rules run first. The field is then fetched again because the base method may have
		// created it.
		super.addValidateRules(form,beanFormClass,propertyConfig);
		String formPropertyName = propertyConfig.getName();
		Field field = form.getField(formPropertyName);
		if (isSkip(field)) {
			return;
		}

		Class persistentClass = beanFormClass.getFormBeanClass();
		PersistentClass classMapping = configuration.getClassMapping(persistentClass);
		// Classes without a Hibernate mapping keep only the base rules.
		if (classMapping == null) {
			return;
		}
		String beanPropertyName = propertyConfig.getBeanPropertyName();
		String tableName = this.getTableName(classMapping,beanPropertyName);
		String columnName = this.getColumnName(classMapping,beanPropertyName);
		if (tableName == null || columnName ==null ) {
			return;
		}
		List dependList = new ArrayList(field.getDependencyList());
		boolean added = false;
		
		//get database column length
		Class properyType = BeanHelper.getProperyType(persistentClass, beanPropertyName);
		if (stringClass == null) {
			try {
				stringClass = Class.forName("java.lang.String");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		// Only String properties get a maxlength rule.
		if (properyType.equals(stringClass)) {
			// If maxlength is already in depends, nothing is changed. An existing maxlength var
			// also prevents the database lookup.
			if (!dependList.contains(MAXLENGTH)) {
				added = true;
				dependList.add(MAXLENGTH);
				if (field.getVar(MAXLENGTH) == null) {
					int length = -1;
					try {
						// A database error is rethrown unchecked, which aborts init.
						length = getLength(tableName, columnName);
						field.addVar(MAXLENGTH,String.valueOf(length),null);
					} catch (SQLException e) {
						throw new RuntimeException("sql error occurs when get column length",e);
					}
					Arg arg1 = field.getArg(MAXLENGTH, 1);
		            if (arg1 == null) {
		            	arg1 = new Arg();
		            	arg1.setName(MAXLENGTH);
		            	// The length is used as literal text, not a message key, e.g. "50".
		            	arg1.setKey(String.valueOf(length));
		            	arg1.setResource(false);
		            	arg1.setPosition(1);
		            	field.addArg(arg1);
		            }
				}
			}
		}
		// Depends is rewritten only when a rule was added here, so the base method's string
		// otherwise stands.
		if (added) {
			field.setDepends(this.getDependString(dependList));
		}
	}
	
	/**
	 * get column size from database meta data
	 * @param table
	 * @param column
	 * @return
	 * @throws SQLException
	 */
	private int getLength(String table, String column) throws SQLException {
		ResultSet rs = null;
		// For databases whose metadata stores names in upper case.
		if (tableNameUpperCase) table = table.toUpperCase();
		if (columnNameUpperCase) column = column.toUpperCase();
		// A null catalog or schemaPattern means no restriction on that part. Only the first
		// matching row is used, and column 7 is COLUMN_SIZE.
		rs = conn.getMetaData().getColumns(catalog, this.schemaPattern, table, column);
		try {
			if (rs.next()) {
				return rs.getInt(7);  //column COLUMN_SIZE
			}
		} finally {
			rs.close();
		}
		// Reached when no metadata row matches. init then fails instead of using a guessed length.
		throw new RuntimeException("column not found,column name:"+ column + ", table name:"+ table);
	}
	
	/**
	 * build hibernate configuration from the mapping resources selected by xpath
	 * @return
	 */
	protected Configuration buildConfiguration(){
		// Both path and xpath are mandatory. Missing values fail at startup.
		if (this.path == null) {
			throw new RuntimeException("plugin parameter path not set");
		}
		if (this.xpath == null) {
			throw new RuntimeException("plugin parameter xpath not set");
		}
		SAXReader reader = new SAXReader();
		// DTD validation is off, and DTDs are resolved locally rather than fetched.
		reader.setValidation(false);

		// Resolve locally against the dtd on the classpath
		reader.setEntityResolver(new BeansDtdResolver());
		InputStream is = null;
		// From the web context, or from the context class loader with a fallback to the loader of
		// Hibernate's Environment class.
		if (useServletContext) {
			is = this.servlet.getServletContext().getResourceAsStream(path);
		} else {
			is = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
			if (is == null) {
				if (environmentClass == null) {
					try {
						environmentClass = Class.forName("net.sf.hibernate.cfg.Environment");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				is = environmentClass.getClassLoader().getResourceAsStream(path);
			}
		}
		if (is == null) {
			throw new RuntimeException("Resource: " + this.path + " not found");
		}
		Document doc;
		try {
			doc = reader.read(is);
		} catch (DocumentException e) {
			throw new RuntimeException(e);
		} finally {
			// A failure to close is ignored, because reading is over by then.
			try {
				is.close();
			} catch (IOException e1) {
			}
		}
		// Each selected node gives a resource name: the value for an attribute, the text for other
		// nodes. Anything else is ignored.
		List list = doc.selectNodes(xpath);
		
		configuration = new Configuration();
		
		Iterator iter = list.iterator();
		while (iter.hasNext()){
			Object o = iter.next();
			String url = null;
			if (o instanceof Attribute) {
				Attribute attribute = (Attribute)o;
				url = attribute.getValue();
			} else if (o instanceof Node) {
				Node node = (Node)o;
				url = node.getText();
			}
			if (url == null) {
				continue;
			}
			try {
			    // Each name is loaded as a Hibernate mapping resource. A mapping error aborts
			    // init.
			    configuration.addResource(url);
			} catch(MappingException e) {
				throw new RuntimeException("hibernate configuration error",e);
			}
		}
		return configuration;
	}
	
	public void process() {
		// dateSourceId is required. The mapping configuration is built before the connection is
		// opened, and one connection serves every column lookup.
		if (dateSourceId == null) {
			throw new RuntimeException("plugin parameter dateSourceId not set");
		}
	    ApplicationContext ctx = 
	    	WebApplicationContextUtils.getRequiredWebApplicationContext(servlet.getServletContext());
	    DataSource dateSource = (DataSource) ctx.getBean(dateSourceId);
	    configuration = buildConfiguration();
	    try {
	    	this.conn = dateSource.getConnection();
			super.process();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			// Configuration and connection are released whether or not processing fails. Close
			// errors are ignored.
			configuration = null;
			
			try {
				if (conn != null) this.conn.close();
			} catch (SQLException e) {
			} 
		    this.conn = null;
		}
		
	}


	/**
	 * @return Returns the xpath.
	 */
	public String getXpath() {
		return xpath;
	}
	/**
	 * @param xpath The xpath to set.
	 */
	public void setXpath(String xpath) {
		this.xpath = xpath;
	}
	
	/**
	 * @return Returns the path.
	 */
	public String getPath() {
		return path;
	}
	/**
	 * @param path The path to set.
	 */
	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * @return Returns the useServletContext.
	 */
	public boolean isUseServletContext() {
		return useServletContext;
	}
	/**
	 * @param useServletContext The useServletContext to set.
	 */
	public void setUseServletContext(boolean useServletContext) {
		this.useServletContext = useServletContext;
	}
	/**
	 * @return Returns the dateSourceId.
	 */
	public String getDateSourceId() {
		return dateSourceId;
	}
	/**
	 * @param dateSourceId The dateSourceId to set.
	 */
	public void setDateSourceId(String dateSourceId) {
		this.dateSourceId = dateSourceId;
	}
	/**
	 * @return Returns the catalog.
	 */
	public String getCatalog() {
		return catalog;
	}
	/**
	 * @param catalog The catalog to set.
	 */
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}
	/**
	 * @return Returns the schemaPattern.
	 */
	public String getSchemaPattern() {
		return schemaPattern;
	}
	/**
	 * @param schemaPattern The schemaPattern to set.
	 */
	public void setSchemaPattern(String schemaPattern) {
		this.schemaPattern = schemaPattern;
	}
	/**
	 * @return Returns the columnNameUpperCase.
	 */
	public boolean isColumnNameUpperCase() {
		return columnNameUpperCase;
	}
	/**
	 * @param columnNameUpperCase The columnNameUpperCase to set.
	 */
	public void setColumnNameUpperCase(boolean columnNameUpperCase) {
		this.columnNameUpperCase = columnNameUpperCase;
	}
	/**
	 * @return Returns the tableNameUpperCase.
	 */
	public boolean isTableNameUpperCase() {
		return tableNameUpperCase;
	}
	/**
	 * @param tableNameUpperCase The tableNameUpperCase to set.
	 */
	public void setTableNameUpperCase(boolean tableNameUpperCase) {
		this.tableNameUpperCase = tableNameUpperCase;
	}
}
