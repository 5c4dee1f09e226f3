// Stand-in for the Microsoft VM's security API (com.ms.security), a host part
// that can't be had; it lets the project compile. This VM grants every permission.
package com.ms.security;

public class PolicyEngine {
    public static void assertPermission(PermissionID id) {
    }
}
