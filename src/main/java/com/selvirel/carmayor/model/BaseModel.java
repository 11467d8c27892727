/*
 * Common superclass that makes each model extending it Serializable.
 */
package com.selvirel.carmayor.model;

import java.io.Serializable;

public abstract class BaseModel implements Serializable
{
}
