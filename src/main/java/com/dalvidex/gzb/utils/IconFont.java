/*
 * Keeps a static lookup from icon names to single-character strings, filled by initIcontype and
 * read by getIcon. The map starts empty, so getIcon returns null for every name until initIcontype
 * has run. It also returns null for any name that was never added.
 */
package com.dalvidex.gzb.utils;

import java.util.HashMap;

public class IconFont {

	/**
	 * The map is public and mutable, so other code can read or add entries directly.
	 */
	public static HashMap<String, String> map = new HashMap();

	/**
	 * synchronized only keeps calls to this method from overlapping, not calls to getIcon. Running
	 * it again rewrites the same entries.
	 */
	public static synchronized void initIcontype(){
		map.put("fanhui", "\ue63e");
		map.put("xiangxia", "\ue63f");
		map.put("xiangshang", "\ue640");
		map.put("xiangyou", "\ue641");
		map.put("appreciate", "\ue600");
		map.put("edit", "\ue603");
		map.put("emoji", "\ue604");
		map.put("favor", "\ue605");
		map.put("location", "\ue606");
		map.put("phone", "\ue607");
		map.put("roundclose", "\ue608");
		map.put("camera", "\ue609");
		map.put("comment", "\ue60a");
		map.put("like", "\ue60b");
		map.put("order", "\ue60c");
		map.put("pay", "\ue60d");
		map.put("more", "\ue60f");
		map.put("cascades", "\ue60f");
		map.put("list", "\ue610");
		// A repeated key replaces its earlier value, so more ends with this one, and the value
		// from its first put is left only under cascades.
		map.put("more", "\ue611");
		map.put("myfill", "\ue612");
		map.put("my", "\ue613");
		map.put("scan", "\ue614");
		map.put("settings", "\ue615");
		map.put("question", "\ue616");
		map.put("pic", "\ue617");
		map.put("refresh", "\ue619");
		map.put("delete", "\ue61a");
		map.put("profile", "\ue61b");
		map.put("home", "\ue61c");
		map.put("homefill", "\ue61d");
		map.put("message", "\ue61e");
		map.put("addressbook", "\ue61f");
		map.put("link", "\ue620");
		map.put("lock", "\ue621");
		map.put("activity", "\ue622");
		map.put("friend", "\ue623");
		map.put("present", "\ue624");
		map.put("square", "\ue625");
		map.put("rechargefill", "\ue626");
		map.put("recharge", "\ue627");
		map.put("vipcard", "\ue628");
		map.put("wifi", "\ue629");
		map.put("share", "\ue62a");
		map.put("mobile", "\ue62b");
		map.put("xinyongqiahuankuan", "\ue630");
		map.put("licaishouyi", "\ue631");
		map.put("tansuoa", "\ue632");
		map.put("tansuob", "\ue633");
		map.put("clock", "\ue636");
		map.put("markfill", "\ue62c");
		map.put("mark", "\ue62d");
		map.put("process", "\ue639");
		map.put("gifts", "\ue63a");
		map.put("pin", "\ue63b");
		map.put("add", "\ue62e");
		map.put("move", "\ue62f");
		map.put("jifen", "\ue637");
		map.put("security", "\ue638");
		map.put("guanbi1", "\ue63c");
		map.put("xuanze", "\ue63d");
		map.put("yaoqinghaoyou", "\ue66b");
	}

	public static String getIcon(String name) {
		return map.get(name);
	}
}
