package com.selvirel.carmayor.model;

import java.util.List;

/**
 * An item of the insurance checklist. An item may hold sub-items; check says whether it is chosen
 * (its sub-items show while it is).
 */
public class Insurance {

	public String Id;
	public String Name;
	public List<Insurance> insuranceList;
	public boolean check;
}
