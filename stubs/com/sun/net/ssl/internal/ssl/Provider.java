//Stand-in for the old JSSE provider class that the JDK no longer ships. It bears the
//name "SunJSSE", so that adding it leaves the JDK's own SunJSSE provider in charge
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider
{
	public Provider()
	{
		super("SunJSSE", "1.0", "Stand-in for the old JSSE provider");
	}
}
