/*
 * Reuses HomeLastViewedService unchanged as a MyMedia service, adding no members.
 */
package qa.ooredoo.ooredootv.backend.services.mymedia;

import qa.ooredoo.ooredootv.backend.services.home.HomeLastViewedService;

public class MyMediaLastViewedService extends HomeLastViewedService {
}
