/*
 * Reuses HomeFavoritesService unchanged as a MyMedia service, adding no members.
 */
package qa.ooredoo.ooredootv.backend.services.mymedia;

import qa.ooredoo.ooredootv.backend.services.home.HomeFavoritesService;

public class MyMediaFavoritesService extends HomeFavoritesService {
}
