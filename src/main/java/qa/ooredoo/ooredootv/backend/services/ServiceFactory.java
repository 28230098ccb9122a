/*
 * Keeps one shared instance of each listed service in a static map keyed by the class's simple
 * name, so callers fetch a service by a string instead of constructing it. initialize() must run
 * before getServiceById(), which otherwise returns null for every id. The map is built only once.
 * Later initialize() calls leave it and its instances untouched, so every caller asking for the
 * same name gets the same object and any state that object holds.
 */
package qa.ooredoo.ooredootv.backend.services;

import java.util.HashMap;

import qa.ooredoo.ooredootv.backend.services.epg.ProgramGuideService;
import qa.ooredoo.ooredootv.backend.services.home.HomeCatchupService;
import qa.ooredoo.ooredootv.backend.services.home.HomeClubsService;
import qa.ooredoo.ooredootv.backend.services.home.HomeFavoritesService;
import qa.ooredoo.ooredootv.backend.services.home.HomeForYouService;
import qa.ooredoo.ooredootv.backend.services.home.HomeLiveTvService;
import qa.ooredoo.ooredootv.backend.services.home.HomeOnDemandService;
import qa.ooredoo.ooredootv.backend.services.home.HomePagerService;
import qa.ooredoo.ooredootv.backend.services.home.HomeRecordedService;
import qa.ooredoo.ooredootv.backend.services.home.HomeResumeViewingService;
import qa.ooredoo.ooredootv.backend.services.movies.MoviesFavoritesService;
import qa.ooredoo.ooredootv.backend.services.movies.MoviesGenreAndMoodsService;
import qa.ooredoo.ooredootv.backend.services.movies.MoviesMustSee;
import qa.ooredoo.ooredootv.backend.services.movies.MoviesMyActiveService;
import qa.ooredoo.ooredootv.backend.services.movies.MoviesPremiumService;
import qa.ooredoo.ooredootv.backend.services.movies.MoviesSpecialService;
import qa.ooredoo.ooredootv.backend.services.myTV.MyTVMyBasketService;
import qa.ooredoo.ooredootv.backend.services.myTV.MyTVMyMovieListService;
import qa.ooredoo.ooredootv.backend.services.myTV.MyTVRecordingsService;
import qa.ooredoo.ooredootv.backend.services.myTV.MyTVResumeViewingService;
import qa.ooredoo.ooredootv.backend.services.mymedia.MyMediaActiveService;
import qa.ooredoo.ooredootv.backend.services.mymedia.MyMediaFavoritesService;
import qa.ooredoo.ooredootv.backend.services.mymedia.MyMediaLastViewedService;
import qa.ooredoo.ooredootv.backend.services.mymedia.MyMediaRecordedService;
import qa.ooredoo.ooredootv.backend.services.mymedia.MyMediaScheduledService;
import qa.ooredoo.ooredootv.backend.services.mymedia.MyMediaVideoPacksService;
import qa.ooredoo.ooredootv.backend.services.tv.TVFavoritesService;
import qa.ooredoo.ooredootv.backend.services.tv.TVReminderService;

/**
 * This class use in case:
 * -initialize Service and caching
 * -getting Service adapter
 */
public class ServiceFactory {
    /**
     * Null until initialize() first runs, so the null check also serves as the built-once flag.
     * Keys are Class.getSimpleName() values such as "HomeLiveTvService", with no package part.
     */
    private static HashMap<String, AbstractService> mServiceMap;

    /**
     * initialize Service
     */
    public static void initialize() {
        // Guards the whole build, so repeated calls neither replace instances nor discard data
        // they have already loaded.
        if (mServiceMap == null) {
            mServiceMap = new HashMap<>();
            // Each service is created eagerly here, even if it is never requested. A put whose
            // simple name is already present would replace the earlier instance, so every class
            // listed needs a distinct simple name.
            mServiceMap.put(ProgramGuideService.class.getSimpleName(), new ProgramGuideService());

            // Home screen services; the grouping below follows packages only, since the map itself
            // is flat.
            mServiceMap.put(HomePagerService.class.getSimpleName(), new HomePagerService());
            mServiceMap.put(HomeResumeViewingService.class.getSimpleName(), new HomeResumeViewingService());
            mServiceMap.put(HomeOnDemandService.class.getSimpleName(), new HomeOnDemandService());
            mServiceMap.put(HomeFavoritesService.class.getSimpleName(), new HomeFavoritesService());
            mServiceMap.put(HomeForYouService.class.getSimpleName(), new HomeForYouService());
            mServiceMap.put(HomeLiveTvService.class.getSimpleName(), new HomeLiveTvService());
            mServiceMap.put(HomeCatchupService.class.getSimpleName(), new HomeCatchupService());
            mServiceMap.put(HomeClubsService.class.getSimpleName(), new HomeClubsService());
            mServiceMap.put(HomeRecordedService.class.getSimpleName(), new HomeRecordedService());

            // MoviesMustSee is registered under its own simple name, "MoviesMustSee", so a lookup
            // must use that exact string.
            mServiceMap.put(MoviesFavoritesService.class.getSimpleName(), new MoviesFavoritesService());
            mServiceMap.put(MoviesGenreAndMoodsService.class.getSimpleName(), new MoviesGenreAndMoodsService());
            mServiceMap.put(MoviesPremiumService.class.getSimpleName(), new MoviesPremiumService());
            mServiceMap.put(MoviesMustSee.class.getSimpleName(), new MoviesMustSee());
            mServiceMap.put(MoviesSpecialService.class.getSimpleName(), new MoviesSpecialService());
            mServiceMap.put(MoviesMyActiveService.class.getSimpleName(), new MoviesMyActiveService());

            mServiceMap.put(MyMediaActiveService.class.getSimpleName(), new MyMediaActiveService());
            mServiceMap.put(MyMediaFavoritesService.class.getSimpleName(), new MyMediaFavoritesService());
            mServiceMap.put(MyMediaLastViewedService.class.getSimpleName(), new MyMediaLastViewedService());
            mServiceMap.put(MyMediaRecordedService.class.getSimpleName(), new MyMediaRecordedService());
            mServiceMap.put(MyMediaScheduledService.class.getSimpleName(), new MyMediaScheduledService());
            mServiceMap.put(MyMediaVideoPacksService.class.getSimpleName(), new MyMediaVideoPacksService());

            mServiceMap.put(TVFavoritesService.class.getSimpleName(), new TVFavoritesService());
            mServiceMap.put(TVReminderService.class.getSimpleName(), new TVReminderService());

            // MyTVResumeViewingService and HomeResumeViewingService have different simple names,
            // so both live side by side as separate entries.
            mServiceMap.put(MyTVResumeViewingService.class.getSimpleName(), new MyTVResumeViewingService());
            mServiceMap.put(MyTVRecordingsService.class.getSimpleName(), new MyTVRecordingsService());
            mServiceMap.put(MyTVMyBasketService.class.getSimpleName(), new MyTVMyBasketService());
            mServiceMap.put(MyTVMyMovieListService.class.getSimpleName(), new MyTVMyMovieListService());
        }
    }

    /**
     * getting instance Service Adapter
     */
    public static AbstractService getServiceById(String id) {
        // Returns the shared instance itself, not a copy. Null comes back in two cases:
        // initialize() has not run, or id matches no key exactly. Lookups are case-sensitive, so
        // "homelivetvservice" misses.
        if (mServiceMap != null && mServiceMap.containsKey(id)) {
            return mServiceMap.get(id);
        }
        return null;
    }
}
