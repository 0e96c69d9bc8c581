// Stand-in for the Facebook SDK's GraphObject (the Graph server is not rebuilt).
package com.facebook.model;

public interface GraphObject {
}
