package com.example.ppetrov.upfleet;

/**
 * Base URL. Endpoint paths are appended directly, so it must end with "/". The system property
 * upfleet.host points it at another server.
 */
public class ConnectionPath {
	public final static String Host = System.getProperty("upfleet.host", "https://fleet-backend.example/");
}
