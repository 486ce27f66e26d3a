package com.mj.obj;

/**
 * One network the config offers, in the order it gives (smallest priority first). An update
 * entry also carries the SDK file's version and address.
 */
public class Ration implements Comparable<Ration> {
	public String name = "";
	public int type = 0;
	public String key = "";
	public String key2 = "";
	public boolean testmode = false;
	public int viewStrategy = 1;
	public int priority = 0;
	public int version = 0;
	public String url = "";

	@Override
	public int compareTo(Ration another) {
		return priority < another.priority ? -1 : (priority == another.priority ? 0 : 1);
	}
}
