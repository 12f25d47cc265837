/*
 * Boots an embedded Tomcat, hands DeedApplication to Spring's servlet container initializer, then
 * inspects the Spring context that startup produced and makes one HTTP round trip. The context
 * lookup and the request only work after start returns, and stop and destroy sit in finally so the
 * server is shut down even when an assertion fails.
 */
package io.melbetro.dapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Set;
import javax.sql.DataSource;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.springframework.cache.CacheManager;
import org.springframework.web.SpringServletContainerInitializer;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

class DeedApplicationTest {

  // Deploys DeedApplication as a servlet container does and asks it for an unmapped path.
  @Test
  void startsInContainerAndAnswersThroughSpring() throws Exception {
    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
    // Port 0 lets the system choose a free port; the chosen port is read back when the request URI
    // is built.
    tomcat.setPort(0);
    // Creates the default connector if none exists, so start has one to listen on.
    tomcat.getConnector();
    Context context = tomcat.addContext("/dapp", null);
    // The initializer only instantiates WebApplicationInitializer types from this set.
    context.addServletContainerInitializer(new SpringServletContainerInitializer(), Set.of(DeedApplication.class));
    tomcat.start();
    try {
      // Startup is expected to have set this property.
      assertEquals("none", System.getProperty("org.springframework.boot.logging.LoggingSystem"));
      WebApplicationContext spring = WebApplicationContextUtils.getRequiredWebApplicationContext(context.getServletContext());
      assertEquals(0, spring.getBeanNamesForType(DataSource.class).length);
      assertEquals(1, spring.getBeanNamesForType(CacheManager.class).length);
      URI uri = URI.create("http://localhost:" + tomcat.getConnector().getLocalPort() + "/dapp/nothing");
      HttpResponse<String> response = HttpClient.newHttpClient()
          .send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
      assertEquals(404, response.statusCode());
      // The error body must carry the full request path, including the context path; the body
      // doubles as the failure message.
      assertTrue(response.body().contains("\"path\":\"/dapp/nothing\""), response.body());
    } finally {
      tomcat.stop();
      tomcat.destroy();
    }
  }

}
