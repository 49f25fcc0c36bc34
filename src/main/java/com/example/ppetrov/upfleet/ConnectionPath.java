package com.example.ppetrov.upfleet;

/**
 * Base URL. Endpoint paths are appended directly, so it must end with "/".
 */
public class ConnectionPath {
	public final static String Host = "https://fleet-backend.example/";
}
