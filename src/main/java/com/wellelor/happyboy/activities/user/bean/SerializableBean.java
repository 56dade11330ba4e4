package com.wellelor.happyboy.activities.user.bean;

/**
 * 以作对实体的封装。(纯粹一个接口)
 * 
 */
public interface SerializableBean {

}
