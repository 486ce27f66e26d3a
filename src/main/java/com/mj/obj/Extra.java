/*
 * Holds ad rotation, display, confirmation and request settings as public mutable fields, each
 * starting at the default shown.
 */
package com.mj.obj;

public class Extra{
		public boolean exc_testmode;
		/**
		 * Foreground colour defaults to white and background colour to black; both alphas default
		 * to 1.
		 */
		public int fgRed = 255, fgGreen = 255, fgBlue = 255, fgAlpha = 1;
		public int bgRed = 0, bgGreen = 0, bgBlue = 0, bgAlpha = 1;
		public int cycleTime = 30;//每次轮换广告的时间间隔
		public int userID = 0;
		public int locationOn = 0;//0-不开启定位，1-开启定位
		public double affiliateWeight = 0;
		public double exchangeWeight = 0;
		public int isConfirm = 0;//0-链接自动跳转，1-弹出窗口确认跳转
		public String confirmInformation = "";//弹出确认窗口中的提示信息
		public int isAutoSet = 0;//0-非自动定时请求广告，1-自动定时请求广告
		public String serverdexpath="";
		public String clientdexpath="";
		public String clientdextemppath="";
		public int currentVersion=0;
		public int countInterval = 0;//fetch request 中的统计时间间隔（s）
		public int timeInterval = 0;//fetch request 中的请求时间间隔（ms）
		public int clickTimeRange = 15;//有效点击时间范围（s）
		public int startFlag = 0;//是否重新开始运行广告
		public int isAdFill = 1;	//0代表平台支持聚媒补刀，1代表平台展示自家广告
		
}
