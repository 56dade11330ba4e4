/*
 * Serializable pair of public tid and title strings, both held as text.
 */
package com.wellelor.happyboy.activities.music.bean;

import java.io.Serializable;

public class MusicTypeid1Bean implements Serializable {
    public String tid;
    public String title;
}
