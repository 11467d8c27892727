/*
 * Four string arrays for region levels, each starting as an empty array rather than null.
 */
package com.selvirel.carmayor.model;

public class AddresDate extends BaseModel  {

    public String[] province =new String[] {};
    
    public String[] city = new String[]{};
    
    public String[] area =new String[] {};
    
    public String[] Street1 =new String[] {};

}
