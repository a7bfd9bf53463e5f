package com.cn.vallator;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.cn.vallator.permission.JPUSH_MESSAGE";
  }
}
