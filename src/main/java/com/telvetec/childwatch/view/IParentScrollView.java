package com.telvetec.childwatch.view;

/**
 * 说明：判断父类ScrollView是否可滑动
 * 
 */
public interface IParentScrollView {
	/**
	 * 判断父类ScrollView还可以向下滑动
	 */
	public boolean canScrollUp();

	/**
	 * 判断父类ScrollView还可以向上滑动
	 */
	public boolean canScrollDown();

}
