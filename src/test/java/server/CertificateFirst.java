package server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Makes the stand-in server's certificate before any test runs: the JVM reads its trust store
 * once, at its first https connection, which may come from a test that does not start the server.
 */
public class CertificateFirst extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		VendorServer.certificate();
	}
}
