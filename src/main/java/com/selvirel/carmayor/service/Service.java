/*
 * Holds the string names under which services are registered and looked up, such as
 * DataCache_Service passed to App.getService. It also declares the listener registration and
 * event-firing methods a service provides.
 */
package com.selvirel.carmayor.service;

import java.beans.PropertyChangeListener;

public interface Service {

    public static final String Base_Service = "Base_Service";

    public static final String ImageLoader_Service = "ImageLoader_Service";

    public static final String User_Service = "User_Service";

    public static final String Near_Service = "Near_Service";
    public static final String ShopCar_Service = "ShopCar_Service";
    public static final String Order_Service = "Order_Service";


    public static final String Location_Service = "Location_Service";
    public static final String ThirdLogin_Service = "ThirdLogin_Service";
    public static final String Product_Service = "Product_Service";
    public static final String UpLoad_Service = "UpLoad_Service";
    public static final String Brand_Service = "Brand_Service";
    public static final String DataCache_Service = "DataCache_Service";
    public static final String Message_Service = "Message_Service";


    public static final String Other_Service = "Other_Service";


    /**
     * Listener management plus two fire overloads, one with a single value and one with an old and
     * a new value.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    void removeAllPropertyChangeListener();

    void fire(String type, Object value);

    void fire(String type, Object oldValue, Object newValue);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
