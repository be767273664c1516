package com.jaldarix.models.v2;

/**
 * An entry of a sphere's sphere_users list.
 */
public class SphereUser {

}
