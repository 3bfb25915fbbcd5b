/*
 * Struts message resources that read properties files from the classpath and reload each file when
 * its modification time advances. getMessage looks in the bundle for the full locale key, then for
 * shorter keys, then the default locale, then the root bundle, loading bundles on demand through
 * loadLocale. Loaded Properties are cached per locale key in propMap and their file timestamps in
 * modifyTimes. Formatted messages are built with a new MessageFormat on each call.
 */
package com.calvitro.struts.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;

public class PropertyFileMessageResources extends MessageResources
{
    public PropertyFileMessageResources(MessageResourcesFactory factory,
            String config) {
        super(factory, config);
    }

    public PropertyFileMessageResources(MessageResourcesFactory factory,
            String config, boolean returnNull) {
        super(factory, config, returnNull);
    }

    /**
     * Returns null when the bundle for the locale key was never loaded or lacks the key. It locks
     * propMap because loadLocale replaces entries in it.
     */
    protected String getMessageFromProps(String localeKey, String key) {
        synchronized (propMap) {
            Properties props = (Properties) propMap.get(localeKey);
            if (props != null)
                return props.getProperty(key);
            else
                return null;
        }
    }

    public String getMessage(Locale locale, String key) {
        if (key.equals("hotel.name"))
            key = "hotel.name";
        if (log.isDebugEnabled())
            log.debug((new StringBuffer())
                    .append("getMessage(")
                    .append(locale)
                    .append(",")
                    .append(key)
                    .append(")")
                    .toString());
        // Trailing _segments are stripped one at a time. For en_US_x the loop tries en_US_x, then
        // en_US, then en, and calls loadLocale on each first.
        String localeKey = localeKey(locale);
        String message = null;
        int underscore = 0;
        do {
            loadLocale(localeKey);
            message = getMessageFromProps(localeKey, key);
            if (message != null)
                return message;
            underscore = localeKey.lastIndexOf("_");
            if (underscore < 0)
                break;
            localeKey = localeKey.substring(0, underscore);
        } while (true);
        // For the default locale, only what propMap already holds under that locale key is
        // consulted.
        if (!defaultLocale.equals(locale)) {
            localeKey = localeKey(defaultLocale);
            message = getMessageFromProps(localeKey, key);
            if (message != null)
                return message;
        }
        // The empty key stands for the base file with no locale suffix.
        localeKey = "";
        loadLocale(localeKey);
        message = getMessageFromProps(localeKey, key);
        if (message != null)
            return message;
        // With returnNull false, a miss is returned as the message key from messageKey wrapped in
        // ??? on both sides.
        if (returnNull)
            return null;
        else
            return (new StringBuffer()).append("???").append(
                    messageKey(locale, key)).append("???").toString();
    }

    public String getMessage(Locale locale, String key, Object args[]) {
        // A null locale falls back to the inherited defaultLocale.
        if (locale == null)
            locale = defaultLocale;
        MessageFormat format = null;
        String formatKey = messageKey(locale, key);
        String formatString = getMessage(locale, key);
        if (formatString == null)
            return !returnNull ? (new StringBuffer()).append("???").append(
                    formatKey).append("???").toString() : null;
        // The pattern goes through the inherited escape before MessageFormat parses it, and args
        // fill its placeholders.
        format = new MessageFormat(escape(formatString));
        format.setLocale(locale);
        return format.format(args);
    }

    /**
     * Synchronized on the instance so only one thread loads at a time. The resource name comes
     * from config with dots turned into slashes. For example, config app.Messages with key fr
     * gives app/Messages_fr.properties.
     */
    protected synchronized void loadLocale(String localeKey) {
        if (log.isTraceEnabled())
            log.trace((new StringBuffer()).append("loadLocale(").append(
                    localeKey).append(")").toString());
        Long oldLastModify = (Long) modifyTimes.get(localeKey);
        String name = config.replace('.', '/');
        if (localeKey.length() > 0)
            name = (new StringBuffer(String.valueOf(name))).append("_").append(
                    localeKey).toString();
        name = (new StringBuffer(String.valueOf(name))).append(".properties")
                .toString();
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null)
            classLoader = getClass().getClassLoader();
        URL url = classLoader.getResource(name);
        if (url == null)
            return;
        // The URL path must name an existing file so its modification time can be read. Otherwise,
        // for example with a resource packed inside a jar, the bundle is skipped.
        File file = null;
        try {
            file = new File(URLDecoder.decode(url.getPath(), "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if (file == null || !file.exists())
            return;
        long newLastModify = file.lastModified();
        // Returns without reading when this key is already loaded and the file is not newer.
        if (oldLastModify != null && newLastModify <= oldLastModify.longValue())
            return;
        // The timestamp is stored before reading, so a file that fails to load or yields no
        // entries is not tried again until it changes.
        modifyTimes.put(localeKey, new Long(file.lastModified()));
        InputStream is = null;
        Properties props = new Properties();
        if (log.isTraceEnabled())
            log.trace((new StringBuffer()).append("  Loading resource '") .append(name).append("'").toString());
        try {
            is = url.openStream();
            props.load(is);
        } catch (IOException e) {
            log.error("loadLocale()", e);
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                log.error("loadLocale()", e);
            }
        }
        if (log.isTraceEnabled())
            log.trace("  Loading resource completed");
        // An empty result leaves any earlier Properties for this key in place.
        if (props.size() < 1)
            return;
        // On a reload only, the inherited formats cache is cleared so patterns built from the old
        // text are dropped.
        if (oldLastModify != null) {
            synchronized (formats) {
                formats.clear();
            }
        }
        synchronized (propMap) {
            propMap.put(localeKey, props);
        }
        return;
    }

    protected Map modifyTimes = new HashMap();
    protected static final Log log;
    protected Map propMap = new HashMap();
    /**
     * Holds the Struts PropertyMessageResources class, which the static block resolves once and
     * uses to name the logger.
     */
    static Class propertyMessageResourcesClass;
    static {
        Class clazz = propertyMessageResourcesClass;
        if (clazz == null) {
            try {
                clazz = Class.forName("org.apache.struts.util.PropertyMessageResources");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            propertyMessageResourcesClass = clazz;
        }
        log = LogFactory.getLog(clazz);
    }
}
