/*
 * Wraps each servlet request in one Hibernate session and transaction per thread. doFilter opens
 * the session, begins the transaction, binds the session and a guarding proxy to thread-locals and
 * runs the chain. Afterwards it commits if the request attribute still holds Boolean.FALSE and
 * otherwise rolls back, then unbinds both and closes the session. Application code gets only the
 * proxy, through currentSession, and the proxy refuses beginTransaction and close.
 */
package com.calvitro.filter;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * 基于Hibernate的Servlet过滤器。负责会话的创建以及事务的启动、提交和回滚。
 * 要使用这个类，需要以下配置：<br>
 * 1.在web.xml中加入以下定义：<br>
 * <filter><br>
 *     <filter-name>Hibernate3Filter</filter-name><br>
 *     <filter-class>com.calvitro.filter.Hibernate3Filter</filter-class><br>
 * </filter><br>
 * <filter-mapping><br>
 *     <filter-name>Hibernate3Filter</filter-name><br>
 *    <url-pattern>/*</url-pattern><br>
 * </filter-mapping><br>
 * 2.在你的classpath下创建并编辑hibernate.cfg.xml文件，确保其与数据库连接正确<br>
 * 3.将hibernate和log4j的jar包加入你的WEB-INF/lib下。<br>
 * 4.不要使用Hibernate提供的获取Session的方式，而应调用Hibernate3Filter.currentSession()以获取Session<br>
 * 此外，由于Hibernate Session被容器管理，因此不能调用beginTransaction()，close()方法。否则会抛出异常<br>
 * 请求处理中抛出异常，或请求属性X_TRANSACTION_SHOULD_ROLLBACK不为Boolean.FALSE时，事务回滚，否则提交<br>
 * 所有Hibernate操作不要放入try {......} catch {.....} 链中。而应由下级函数抛出，例如：<br>
 * 				public void method() {<br>
 * 				    Session session = Hibernate3Filter.currentSession();<br>
 *                 session.delete(object);<br>
 * 				}<br>
 * 而调用者编写为：<br>
 * 				try {<br>
 * 				   new XXXXX().method();<br>
 * 				} catch (Exception e) {<br>
 *                 ......<br>
 * 				}<br>
 */
public class Hibernate3Filter implements Filter {
	/**
	 * Raw session opened by the outermost doFilter on this thread; while it is non-null, nested
	 * passes reuse it rather than opening another.
	 */
	private static final ThreadLocal sessionHolder = new ThreadLocal();
	/**
	 * Proxy for that same session, the only object currentSession hands out; it is set and cleared
	 * together with sessionHolder.
	 */
	private static final ThreadLocal sessionProxyHolder = new ThreadLocal();

	private static SessionFactory sessionFactory;

	/**
	 * Only Boolean.FALSE at the end of the chain leads to a commit; Boolean.TRUE, any other value
	 * or a removed attribute makes doFilter roll back.
	 */
	public static final String TRANSACTION_ROLLBACK_ATTRIB_KEY = "X_TRANSACTION_SHOULD_ROLLBACK";
	private Logger log;

	private static class SessionProxy implements InvocationHandler {
	    static Class sessionClass;
		private static final Class[] interfaces = new Class[] {
				sessionClass == null ? (sessionClass = Hibernate3Filter.classForName("org.hibernate.Session")) : sessionClass
		};
		private Session session;

		public SessionProxy(Session session) {
			if (session == null) {
				throw new NullPointerException("会话未能创建，Hibernate配置错误");
			}
			this.session = session;
		}
	
		public static Session createProxy(Object loader,Session session) {
			return (Session)Proxy.newProxyInstance(loader.getClass().getClassLoader(), interfaces, new SessionProxy(session));
		}
		public Object invoke(Object proxy, Method method, Object[] params) throws Throwable {
			String methodName = method.getName();
			// Matching is by name alone, so every overload of beginTransaction or close is
			// refused. Throwable is not declared by these Session methods, so callers receive it
			// wrapped in UndeclaredThrowableException.
			if (methodName.equals("beginTransaction")) {
				throw new Throwable("非法调用事务处理函数'"+methodName+"'，事务应由系统管理");
			}
			if (methodName.equals("close")) {
				throw new Throwable("非法调用会话关闭函数'"+methodName+"'，会话关闭应由系统管理");
			}
			try {
				return method.invoke(session, params);
			} catch (Throwable e) {
				//反射调用失败时抛出实际的原因
				Throwable f = e.getCause();
				// For a failure inside the session, the cause is the session's own exception, for
				// example a HibernateException; access errors have no cause and are rethrown
				// unchanged.
				if (f != null) throw f;
				throw e;
			}
		}
	}
	
	/**
	 * Works only on a thread inside doFilter; once the opening pass ends both holders are cleared,
	 * so later calls throw IllegalStateException.
	 */
	public static Session currentSession() {
		Session f = (Session) sessionProxyHolder.get();
		if (f == null)
			throw new IllegalStateException("与此线程关联的Hibernate会话没有创建，可能filter没有正确配置");
		else
			return f;
	}
	/**
	 * Converts the checked ClassNotFoundException into an Error so it can be called from field
	 * initializers and the static block.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
    public Hibernate3Filter() {
    	log = Logger.getLogger(filterClass==null?(filterClass=classForName("com.calvitro.filter.Hibernate3Filter")):filterClass);
    }
    static Class filterClass;
	static {
		try {
            // configure() reads hibernate.cfg.xml from the classpath. On HibernateException the
            // factory stays null, so each later doFilter fails at openSession and the request ends
            // in a ServletException.
            sessionFactory = new Configuration().configure().buildSessionFactory();
        } catch (HibernateException he) {
        	Logger.getLogger(filterClass==null?(filterClass=classForName("com.calvitro.filter.Hibernate3Filter")):filterClass).fatal("Hibernate初始化错误，配置不正确", he);
        }

	}
	
	public void destroy() {
	}

	public void doFilter(final ServletRequest request,
						final ServletResponse response,
						final FilterChain chain)
								throws IOException, ServletException {
		Session session = null;
		Transaction transaction = null;
		// True only when this call opened the session, and only then does it commit or roll back
		// and close. A nested pass on the same thread, such as a forward that runs the filter
		// again, just runs the chain.
		boolean createdSession = false;
		Exception commitFailure = null;
		try {
			session = (Session) sessionHolder.get();
			//测试当前线程中Session是否创建，若否，则创建之
			if (session == null) {
				session = sessionFactory.openSession();
				if (session == null) {
					throw new NullPointerException("会话未能创建，Hibernate配置错误");
				}
				//起始事务
				transaction = session.beginTransaction();
				if (transaction == null) {
					throw new NullPointerException("发生错误，事务未能创建");
				}
				//设置回滚标志为false
				request.setAttribute(TRANSACTION_ROLLBACK_ATTRIB_KEY, Boolean.FALSE);
				//将会话及其代理置于当前线程中
				//其他函数只能调用Hibernate3Filter.currentSession()获得当前session
				sessionHolder.set(session);
				sessionProxyHolder.set(SessionProxy.createProxy(this, session));
	            createdSession = true;
			}
		} catch (Exception ex) {
			log.error("Error opening Hibernate session.", ex);
			// Only a session opened above can be set here, so it is closed again.
			if (session != null) {
				try {
					session.close();
				} catch (Exception closeEx) {
					log.error("关闭Hibernate会话时发生错误", closeEx);
				}
			}
			throw new ServletException(ex);
		}
		try {
			//调用过滤器链中的下一个节点
			chain.doFilter(request, response);
		} catch (Throwable ex) {
			// Setting TRUE before finally runs forces the rollback branch; checked and unchecked
			// failures both leave as ServletException.
			request.setAttribute(TRANSACTION_ROLLBACK_ATTRIB_KEY, Boolean.TRUE);
			throw new ServletException(ex);
		} finally {
			try {
				// Example: a request that completes without touching the attribute still holds
				// FALSE and commits; if a servlet sets it to Boolean.TRUE, or the chain threw, the
				// else branch rolls back.
				if (createdSession) {
					//提交或者回滚操作
					if (Boolean.FALSE.equals(request.getAttribute(TRANSACTION_ROLLBACK_ATTRIB_KEY))) {
						try {
							transaction.commit();
						} catch (Exception fatalEx) {
							log.fatal("提交事务时发生错误", fatalEx);
							commitFailure = fatalEx;
							// What the failed commit flushed is rolled back, so the pooled
							// connection does not carry it into the next commit.
							try {
								transaction.rollback();
							} catch (Exception rollbackEx) {
								log.fatal("回滚事务时发生错误", rollbackEx);
							}
						}
					} else {
						try {
							transaction.rollback();
						} catch (Exception fatalEx) {
							log.fatal("回滚事务时发生错误", fatalEx);
						}
					}
					// Cleared before close, so a failing close cannot leave a stale session or
					// proxy bound to this thread for its next request.
					sessionHolder.set(null);
					sessionProxyHolder.set(null);
					
					// Commit and rollback failures are logged, so close still runs. A failed commit
					// is then rethrown.
					session.close();
					if (log.isDebugEnabled()) {
						log.debug("关闭Hibernate会话");
					}
				}
			} catch (Exception ex) {
				// Cleanup errors are only logged, so they never replace the exception already
				// leaving the chain.
				log.error("关闭Hibernate会话时发生错误", ex);
			}
		}
		// Reached only when the chain returned normally; the recorded commit failure now fails the
		// request.
		if (commitFailure != null) {
			throw new ServletException(commitFailure);
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException {
	}

}
