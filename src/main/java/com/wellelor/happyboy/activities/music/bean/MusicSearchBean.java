/*
 * Pairs an int status with a MusicTypeid1BaseBean whose list holds tid and title strings.
 */
package com.wellelor.happyboy.activities.music.bean;

import java.io.Serializable;

public class MusicSearchBean implements Serializable {
    public int status;
    public MusicTypeid1BaseBean typeid1;
}
