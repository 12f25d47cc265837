/*
 * Boots the dApp as a Spring Boot application deployed into an external servlet container,
 * scanning two package roots for components and Elasticsearch repositories and loading two
 * classpath property files. Relational database auto-configuration is excluded, and startup
 * switches off Boot's logging system before the context is built.
 */
package io.melbetro.dapp;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.data.elasticsearch.repository.config.EnableElasticsearchRepositories;
import org.springframework.data.web.config.EnableSpringDataWebSupport;

/**
 * Excluding these four auto-configurations means Boot creates no DataSource, transaction manager,
 * JPA setup or Liquibase run.
 */
@SpringBootApplication(
                       scanBasePackages = { "io.melbetro.deeds.common",
                                            "io.melbetro.dapp" },
                       exclude = {
                                  LiquibaseAutoConfiguration.class,
                                  DataSourceAutoConfiguration.class,
                                  DataSourceTransactionManagerAutoConfiguration.class,
                                  HibernateJpaAutoConfiguration.class,
                       })
@EnableCaching
@EnableSpringDataWebSupport
@EnableElasticsearchRepositories(basePackages = { "io.melbetro.deeds.common", "io.melbetro.dapp" })
@PropertySources(value = {
                           @PropertySource("classpath:application.properties"),
                           @PropertySource("classpath:dApp.properties"),
})
public class DeedApplication extends SpringBootServletInitializer {

  // The servlet container calls this when it deploys the application.
  @Override
  public void onStartup(ServletContext servletContext) throws ServletException {
    // Disable Spring Boot's own logging system initialization
    System.setProperty("org.springframework.boot.logging.LoggingSystem", "none");
    // Must follow the setProperty call, since Boot reads that property while building the context
    // here; the property is JVM-wide.
    super.onStartup(servletContext);
  }

}
