/*
 * Declares a utility class with no members.
 */
package common.utils;

public class MapUtil {

}
