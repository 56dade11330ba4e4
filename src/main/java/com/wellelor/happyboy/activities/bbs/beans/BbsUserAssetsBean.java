/*
 * Four double amounts for one user, held in public fields with no logic.
 */
package com.wellelor.happyboy.activities.bbs.beans;

public class BbsUserAssetsBean {
    public double yueting;
    public double zuanshi;
    public double balance;
    public double point;
}
