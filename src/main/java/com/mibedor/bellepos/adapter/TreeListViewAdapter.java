/*
 * Shows a tree of MenuBean nodes as a flat, indented ListView with a checkbox on each row. setData
 * flattens the tree depth-first into allData. Clicking a row toggles expansion and rebuilds the
 * visible list from allData. Clicking the checkbox or the name toggles a node through
 * setNodeChecked, which cascades down to descendants and up to ancestors while keeping checkedList
 * updated. The constructor installs the row click listener on the given ListView, and
 * isNeedHandleParent must be set before setData for parent lists to be built.
 */
package com.mibedor.bellepos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.MenuBean;

import java.util.ArrayList;
import java.util.List;

public class TreeListViewAdapter extends BaseAdapter {
	
	private final static int ITEM_PADDING_TOP = 3;	//条目间Top 距离
	private final static int PARENT_ITEM_PADDING_LEFT = 10; //条目到左边界的距离
	/**
	 * Per-level indent in pixels, since setPadding takes pixels; a level-2 node gets a left
	 * padding of 10 + 30 * 2 = 70.
	 */
	private final static int CHILDREN_ITEM_PADDING_LEFT = 30; //子条目缩进距离
	
	protected Context mContext;

	/**
	 * Starts as the very list passed to setData, then is replaced by getVisibleNode after each
	 * expand or collapse.
	 */
	protected List<MenuBean> visibleNode;//显示的节点集合

	protected List<MenuBean> allData;//所有节点 

	private boolean isNeedHandleParent = false;//是否需要处理父节点
	
	/**
	 * Checked nodes as returned by getCheckList; when every child of a parent is checked, the
	 * parent is held here in place of those children.
	 */
	private ArrayList<MenuBean> checkedList = new ArrayList<MenuBean>();//新增选中的list
	

	/**
	 * 构造函数
	 * @param context
	 * @param lv
	 */
	public TreeListViewAdapter(Context context, ListView lv) {
		visibleNode = new ArrayList<MenuBean>();
		allData = new ArrayList<MenuBean>();
		this.mContext = context;
		
		// 处理条目点击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				expandOrCollapse(position);
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);

			}

		});
	}
	
	public boolean isNeedHandleParent() {
		return isNeedHandleParent;
		
	}

	public void setNeedHandleParent(boolean isNeedHandleParent) {
		this.isNeedHandleParent = isNeedHandleParent;
	}
	
	/**
	 * 给treeview设置源数据
	 * 
	 * @param mData
	 */
	public void setData(List<MenuBean> mData) {
		// allData is rebuilt from this list in depth-first order, which getVisibleNode relies on
		// so that parents come before their children.
		visibleNode = mData;
		//只遍历copy一遍所有数据的扁平结构
		allData.clear();
		getAllNode(mData);
		// Each parent list runs from the root down to the direct parent; a level-2 node, for
		// example, gets [root, parent].
		if(isNeedHandleParent && allData != null && allData.size() > 0){
			for(MenuBean menu: allData){
				ArrayList<MenuBean> parentList = new ArrayList<MenuBean>();
				getParentList(menu, parentList);
				menu.setParentList(parentList);
			}
		}
	}
	
	/**
	 * 遍历一次树状结构
	 * 
	 * @param mData
	 */
	private void getAllNode(List<MenuBean> mData){
		if(mData != null && mData.size() >=0){
			for (MenuBean n : mData) {
				// Pre-order: a node is added before its subtree.
				allData.add(n);
				getAllNode(n.getChildren());
			}
		}
	}

	@Override
	public int getCount() {
		return visibleNode.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleNode.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MenuBean node = visibleNode.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_tree_lv_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_tv);
			viewHolder.checkCb = (CheckBox) convertView.findViewById(R.id.check_cb);
			viewHolder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
			viewHolder.item_layout = convertView.findViewById(R.id.item_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//依据节点数据显示
		viewHolder.nameTv.setText(node.getName());
		// Clicks are handled by OnClickListeners below, not a checked-change listener, so setting
		// the state on a recycled row does not fire actionClick.
		viewHolder.checkCb.setChecked(node.isChecked());

		// 左方状态的箭头图标
		if (node.getChildren() != null && node.getChildren().size() > 0) {
			viewHolder.statusTv.setVisibility(View.VISIBLE);
			if (node.isExpand()) {
				viewHolder.statusTv.setBackgroundResource(R.drawable.open_arrow);
			} else {
				viewHolder.statusTv.setBackgroundResource(R.drawable.close_arrow);
			}
		} else {
			// INVISIBLE rather than GONE keeps the arrow's space, so leaf names line up with their
			// siblings.
			viewHolder.statusTv.setVisibility(View.INVISIBLE);
		}

		//根据树的等级控制条目左边的的缩进距离
		int level = node.getLevel();
		if(level == 0){
			convertView.setPadding(PARENT_ITEM_PADDING_LEFT, ITEM_PADDING_TOP, PARENT_ITEM_PADDING_LEFT, ITEM_PADDING_TOP);
		}else{
			convertView.setPadding(PARENT_ITEM_PADDING_LEFT + CHILDREN_ITEM_PADDING_LEFT * level, ITEM_PADDING_TOP, PARENT_ITEM_PADDING_LEFT, ITEM_PADDING_TOP);
		}
		
		
		// checkbox点击事件监听
		viewHolder.checkCb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				actionClick(node);  
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		
		viewHolder.nameTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				
				actionClick(node);  
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		
		return convertView;
	}
	
	private void actionClick(MenuBean me){
		// The new state is the opposite of the current one; setNodeChecked applies it down and up
		// the tree before the bookkeeping below.
		boolean isChecked = !me.isChecked();
		//select node
		setNodeChecked(me, isChecked);
		// In parent-handling mode, checking a node drops its descendants from checkedList and lets
		// addParents merge it into fully checked ancestors. Unchecking a non-root node re-adds its
		// checked siblings and drops its ancestors.
		if(isNeedHandleParent){
			if(me.getParent()== null){
				if(me.isChecked()){
					if(!checkedList.contains(me)){
						checkedList.add(me);
					}
				}else{
					checkedList.remove(me);
				}
				removeChildren(me);
			}else{
				if(!me.isLeaf()){
					//当前树为非叶子节点
					if(me.isChecked()){
						if(!checkedList.contains(me)){
							checkedList.add(me);
						}
						addParents(me);                                      
						removeChildren(me);
					}else{
						checkedList.remove(me);
						addTheSameParentChildren(me);
						removeParents(me);
						removeChildren(me);
					}
				}else{
					//当前树为叶子节点
					if(me.isChecked()){
						if(!checkedList.contains(me)){
							checkedList.add(me);
						}
						addParents(me); 
					}else{
						addTheSameParentChildren(me);
						checkedList.remove(me);
						removeParents(me);
					}
				}
			}
		}
		// Redraws so that the checkboxes of every affected row show the cascaded states.
		notifyDataSetChanged();  
	}
	
	private void removeChildren(MenuBean node){
		if(node == null || node.getChildren()== null)return;
		for(MenuBean menu: node.getChildren()){
			checkedList.remove(menu);
			removeChildren(menu);
		}
	}
	
	private void addParents(MenuBean children){
		if(children == null){
			return;
		}
		if(children.getParent()== null || children.getParent().getChildren()== null){
			return;
		}
		MenuBean parent = children.getParent();
		// The cast needs the children list to be an ArrayList; any other List type throws
		// ClassCastException here.
		ArrayList<MenuBean> parentChildrenList = (ArrayList<MenuBean>)parent.getChildren();
		// Climbs only while ancestors are checked: a checked parent replaces all its children in
		// checkedList, then the same is tried one level up.
		if(parent.isChecked()){
			for(MenuBean menu: parentChildrenList){
				checkedList.remove(menu);
			}
			if(!checkedList.contains(parent)){
				checkedList.add(parent);
			}
			addParents(parent);
		}
	}
	
	private void removeParents(MenuBean children){
		if(children == null)return;
		if(children.getParent()== null)return;
		// Every ancestor up to the root is dropped, since none of them can be fully checked once
		// this node is unchecked.
		checkedList.remove(children.getParent());
		removeParents(children.getParent());
	}
	
	private void addTheSameParentChildren(MenuBean menu){
		if(menu == null || menu.getParent()== null || menu.getParent().getChildren()== null)return;
		// Checked siblings are added so they stay listed on their own once their parent is
		// removed.
		for(MenuBean children: menu.getParent().getChildren()){
			if(children.isChecked()){
				if(!checkedList.contains(children)){
					checkedList.add(children);
				}
			}
			addTheSameParentChildren(menu.getParent());
		}
	}
	
	/**
	 * 将节点及其所有子节点状态 同步
	 * @param node 节点
	 * @param isChecked  是否选中
	 */
	public void setNodeChecked(MenuBean node, boolean isChecked) {
		node.setChecked(isChecked);
		if(node.isChecked()){
			if(!checkedList.contains(node)){
				checkedList.add(node);
			}
		}else{
			checkedList.remove(node);
		}
		// Descendants always take the same state. On uncheck they are also cleared from
		// checkedList, and setParentNodeChecked then re-evaluates every ancestor.
		setChildrenNodeChecked(node, isChecked); 
		if(!isChecked){
			removeChildren(node);
		}
		setParentNodeChecked(node); 
	} 
	
	/**
	 * 级联选中所有子节点与孙子节点方法
	 * @param node
	 * @param isChecked
	 */
	private static void setChildrenNodeChecked(MenuBean node, boolean isChecked) {
		node.setChecked(isChecked);
		if (!node.isLeaf()) {
			for (MenuBean n : node.getChildren()) {
				// Only the flag is set here; checkedList upkeep is left to the caller.
				setChildrenNodeChecked(n,isChecked);  
			}
		}
	}

	/**
	 * 级联选中所有关联的父节点
	 * @param node
	 */
	private void setParentNodeChecked(MenuBean node) {
		if (!node.isRoot()) {
			MenuBean rootNode = node.getParent();  
			// A parent is checked only when all its direct children are; with A checked and B
			// unchecked the parent is unchecked, and if it was in checkedList, A is put back in
			// its place.
			boolean isAllChecked = true; 
			for (MenuBean n : rootNode.getChildren()) {   
				if (!n.isChecked()) { 
					isAllChecked = false; 
					break;  
				}
			}

			if (isAllChecked) { 
				rootNode.setChecked(true);  
				if(!checkedList.contains(rootNode)){
					checkedList.add(rootNode);
				}
				for (MenuBean n : rootNode.getChildren()) {   
					if(checkedList.contains(n)){
						checkedList.remove(n);
					}
				}
				
			} else {
				rootNode.setChecked(false);  
				if (checkedList.remove(rootNode)) {
					for (MenuBean n : rootNode.getChildren()) {
						if (n.isChecked() && !checkedList.contains(n)) {
							checkedList.add(n);
						}
					}
				}
			}
			// Continues to the root, since a parent's new state can change the grandparent's.
			setParentNodeChecked(rootNode);  
		}
	}
	
	/**
	 * 点击item条目展开树
	 * 
	 * @param position
	 */
	public void expandOrCollapse(int position) {
		MenuBean n = visibleNode.get(position);
		if (n != null) { // 排除传入参数错误异常
			// Leaf rows do nothing; for others the flag flips and the visible list is rebuilt from
			// allData.
			if (!n.isLeaf()) {
				n.setExpand(!n.isExpand());  
				visibleNode = getVisibleNode();  
				notifyDataSetChanged();// 刷新视图  
			}
		} 
	}

	private List<MenuBean> getVisibleNode() {
		// 关键所在
		List<MenuBean> visibleNodes = new ArrayList<MenuBean>();
		for (MenuBean node : allData) {
			// 判断是否是夫结点，如果是父节点，则不提判断是否展开直接加入
			if (node.isRoot() || node.isParentExpand()) {  
				visibleNodes.add(node);
			}
		}
		return visibleNodes;
	}

	/**
	 * 获取选中的Node节点 
	 * @return
	 */
	public ArrayList<MenuBean> getCheckList() {

		// Returns the live list, not a copy, so changes made by the caller affect later toggles.
		return checkedList;
	}
	
	/**
	 * 获取选中的叶子Node节点 
	 * @return
	 */
	public ArrayList<MenuBean> getLeafCheckList() {
		// Scans every node, not only visible ones, and ignores checkedList, so leaves under
		// collapsed branches or under a checked parent are still included.
		ArrayList<MenuBean> checkedList = new ArrayList<MenuBean>();
		for(MenuBean menu: allData){
			if(menu.isLeaf() && menu.isChecked()){
				checkedList.add(menu);
			}
		}
		return checkedList;
	}
	
	/**
	 * 获取父节点的list 
	 * @return
	 */
	private ArrayList<MenuBean> getParentList(MenuBean menu, ArrayList<MenuBean> parentList) {
		if(menu.getParent() != null){
			// Inserting at index 0 while walking upward puts the root first and the direct parent
			// last.
			parentList.add(0, menu.getParent());
			getParentList(menu.getParent(), parentList);
		}
		return parentList;
	}
	
	final static class ViewHolder {
		TextView nameTv;
		CheckBox checkCb;
		TextView statusTv;
		View item_layout;
	}

}
