package com.selvirel.carmayor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter (name and value), or a group of parameters under a name.
 */
public class Param extends BaseModel {
	public String Name = "";
	public String Vale = "";
	public List<Param> paramList = new ArrayList<Param>();
}
