/*
 * A callback that receives true when the requested permission is granted.
 */
package cn.jj.base.permission;

public interface JJPermissionResponseInterface {

    void doByPermissionCheck(boolean isPermitted);
}
