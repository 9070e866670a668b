/*
 * Abstract base whose subclasses each supply a path through getPath.
 */
package fr.ac6.mcu.externaltools;

public abstract class MCUExternalEnvResolver {

	public abstract String getPath();

}
