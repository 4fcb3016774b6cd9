package com.selravan.kids.network.socket.response;

import java.util.List;

/**
 * Watch profiles, one Data per requested userterminalid, in the order they were asked for.
 */
public class QueryUserTerminalInfoResult extends BasicResult {
	public List<Data> result;

	public static class Data {
		/**
		 * The watch's (child's or pet's) name.
		 */
		public String name;
		/**
		 * This user's relation to the wearer; must not be null.
		 */
		public String relation;
		/**
		 * The watch's phone number; must not be null.
		 */
		public String mobile;
		/**
		 * Calling code of mobile without "+", e.g. "86".
		 */
		public String areacode;
		/**
		 * 0 unset, 1 male, 2 female.
		 */
		public int gender;
		/**
		 * Index into the pet type names (0..7).
		 */
		public int pettype;
		/**
		 * "yyyy-MM-dd", or "" when unset; must not be null.
		 */
		public String birthday;
		public String grade;
		/**
		 * Centimetres and kilograms, 0 when unset.
		 */
		public int height;
		public int weight;
	}
}
