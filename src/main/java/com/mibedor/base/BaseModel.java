package com.mibedor.base;

/**
 * Marker of the rows that BaseListAdapter lists.
 */
public interface BaseModel {
}
