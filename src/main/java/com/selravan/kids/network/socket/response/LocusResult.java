/*
 * Carries a list of track points from the server. Besides the parsed fields, each point can also
 * hold a map position, links to its neighbours and a drawn polyline for the track view.
 */
package com.selravan.kids.network.socket.response;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

public class LocusResult extends BasicResult{
	public List<Data> result;
	
	public static class Data{
		//中国标准时间，服务器数据
		public String dateTime;
		public boolean isDummy;
		public int googleLng;
		public int googleLat;
		//标记的角度，默认值为361
		public float rotate = 361;
		//电量
		public int battery;
		//电格
		public int batteryBar;
		public int movetype;
		//标志是两点中的那一个点，0-起始点，1-结束点，也是最后一点
		public int positiontype;
		public int origilng;
		public int origilat;
		public String address;
		public String mode;
		
		//给 locus 用的类
		public LatLng latlng;
		/**
		 * Links to the previous and next point, so the points can be walked as a chain as well as
		 * through the list.
		 */
		public Data pre;
		public Data next;
		public Polyline polyline;
		public List<LatLng> polylinePoints;
	}
}
