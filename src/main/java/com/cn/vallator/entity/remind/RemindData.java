/*
 * Wraps one map from string keys to string lists; the no-arg constructor leaves it null, and the
 * getter returns the stored map itself.
 */
package com.cn.vallator.entity.remind;

import java.util.ArrayList;
import java.util.HashMap;

public class RemindData{
	
	private HashMap<String, ArrayList<String>> value;
	
	public RemindData(){
		
	}
	public RemindData(HashMap<String, ArrayList<String>> value){
		this.value=value;
	}
	public HashMap<String, ArrayList<String>> getValue() {
		return value;
	}
	public void setValue(HashMap<String, ArrayList<String>> value) {
		this.value = value;
	}
	
	
}
