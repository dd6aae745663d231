/*
 * An empty marker interface with no methods to implement.
 */
package cn.jj.base.permission;

public interface JJPermissionRequestInterface {
}
