// Stand-in for the Microsoft VM's security API (com.ms.security), a host part
// that can't be had; it lets the project compile. RPApplet calls it only when
// Class.forName finds the class it names.
package com.ms.security;

public class PermissionID {
    public static final PermissionID FILEIO = new PermissionID();
    public static final PermissionID NETIO = new PermissionID();
}
