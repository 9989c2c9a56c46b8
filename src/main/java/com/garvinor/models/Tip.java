/*
 * Plain data holder for one tip, with public fields and no behavior.
 */
package com.garvinor.models;

import java.util.Date;

public class Tip {
    public String exploreid;
    public String text;
    public String author;
    public int votes;
    public String lang;
    public Date created;
    public String tipid;
}
