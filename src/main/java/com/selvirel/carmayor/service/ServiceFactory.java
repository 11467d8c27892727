/*
 * Keeps a registry from case-insensitive service names to Service subclasses and builds a new
 * instance on request. The static block fills the registry when the class loads, put adds or
 * replaces entries, and create looks a name up and instantiates the class by reflection. Keys are
 * lowercased on every put and lookup, so "User_Service" and "user_service" reach the same class.
 */
package com.selvirel.carmayor.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory
{
    /**
     * Static and shared by every caller, so a class registered through put stays visible to all
     * later create calls.
     */
    private static Map<String, Class< ? extends Service>> mClass = new HashMap<String, Class< ? extends Service>>();
    
    static
    {
        mClass.put("DataCache_Service".toLowerCase(), DataCacheService.class);
        mClass.put("Base_Service".toLowerCase(), BaseService.class);
        mClass.put("User_Service".toLowerCase(), UserService.class);
        mClass.put("Product_Service".toLowerCase(), ProductService.class);
        mClass.put("Brand_Service".toLowerCase(), BrandService.class);
        mClass.put("Near_Service".toLowerCase(), NearService.class);
        mClass.put("ImageLoader_Service".toLowerCase(), ImageLoaderService.class);
        mClass.put("ShopCar_Service".toLowerCase(), ShopCarService.class);
        mClass.put("Message_Service".toLowerCase(), MessageService.class);
        mClass.put("Order_Service".toLowerCase(), OrderService.class);
        mClass.put("UpLoad_Service".toLowerCase(), UpLoadService.class);
        mClass.put("ThirdLogin_Service".toLowerCase(), ThirdLoginService.class);
        mClass.put("Other_Service".toLowerCase(), OtherService.class);
        mClass.put("Location_Service".toLowerCase(), LocationService.class);
    }
    
    public static void put(String name, Class< ? extends Service> serviceClass)
    {
        // Lowercasing here matches create's lookup. Registering an existing name replaces its
        // class instead of adding a second entry.
        mClass.put(name.toLowerCase(), serviceClass);
    }
    
    public static Service create(String name)
    {
        // An unregistered name returns null instead of throwing, so callers must check the result
        // before using it.
        if (mClass.containsKey(name.toLowerCase()) == false)
        {
            return null;
        }
        
        try
        {
            // newInstance needs an accessible no-argument constructor. Nothing is cached, so each
            // call returns a separate object.
            return mClass.get(name.toLowerCase()).newInstance();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        // A reflection failure also ends here with null after the stack trace is printed, so
        // callers cannot tell it apart from an unknown name.
        return null;
    }
}
