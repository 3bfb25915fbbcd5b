/*
 * Makes the Struts resources factory create PropertyFileMessageResources and pass on the factory's
 * returnNull setting.
 */
package com.calvitro.struts.util;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;

public class PropertyFileMessageResourcesFactory extends
        MessageResourcesFactory
{

    public PropertyFileMessageResourcesFactory()
    {
    }

    public MessageResources createResources(String config) {
        return new PropertyFileMessageResources(this, config, returnNull);
    }
}
