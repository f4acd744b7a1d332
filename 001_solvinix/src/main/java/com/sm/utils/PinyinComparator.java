/*
 * Orders PinYin objects by their pinyin strings with String.compareTo, which compares UTF-16 code
 * units case-sensitively; an argument of any other type throws ClassCastException.
 */
package com.sm.utils;

import java.util.Comparator;

import solvinix.com.pojo.PinYin;

public class PinyinComparator implements Comparator<Object> {

	@Override
	public int compare(Object arg0, Object arg1) {

		PinYin pinYin0 = (PinYin) arg0;
		PinYin pinYin1 = (PinYin) arg1;
		String str0 = pinYin0.getPinyin();
		String str1 = pinYin1.getPinyin();

		int flag = str0.compareTo(str1);
		return flag;

	}

	public String getPingYin(String src) {
		String temp = null;

		return temp;

	}
}
