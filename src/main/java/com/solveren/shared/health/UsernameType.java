/*
 * Lists the two forms a sign-up username can take: name or email.
 */
package com.solveren.shared.health;

public enum UsernameType
{
    USERNAME, EMAIL
}
