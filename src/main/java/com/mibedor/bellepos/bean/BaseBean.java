/*
 * Empty Serializable root that subclasses extend to become serializable.
 */
package com.mibedor.bellepos.bean;

import java.io.Serializable;

public class BaseBean implements Serializable{
	private static final long serialVersionUID = 1L;
}
