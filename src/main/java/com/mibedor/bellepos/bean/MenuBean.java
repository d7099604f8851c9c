package com.mibedor.bellepos.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the brand or category tree (getBrandTree / queryCategoryTree). parent and
 * parentList are filled on the client; a node without parent is a root.
 */
public class MenuBean implements Serializable {

	private String id;
	private String name;
	private String type;
	private List<MenuBean> children;
	private boolean checked;
	private boolean expand;
	private MenuBean parent;
	private ArrayList<MenuBean> parentList;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public List<MenuBean> getChildren() {
		return children;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public MenuBean getParent() {
		return parent;
	}

	public void setParent(MenuBean parent) {
		this.parent = parent;
	}

	public ArrayList<MenuBean> getParentList() {
		return parentList;
	}

	public void setParentList(ArrayList<MenuBean> parentList) {
		this.parentList = parentList;
	}

	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children == null || children.isEmpty();
	}

	public boolean isParentExpand() {
		return parent != null && parent.isExpand();
	}

	/**
	 * @return the root of this node's tree, or null when this node is a root
	 */
	public MenuBean getTopParent() {
		if (parent == null) {
			return null;
		}
		MenuBean top = parent;
		while (top.getParent() != null) {
			top = top.getParent();
		}
		return top;
	}
}
