/*
 * Reuses HomeResumeViewingService unchanged as a MyTV service, adding no members.
 */
package qa.ooredoo.ooredootv.backend.services.myTV;

import qa.ooredoo.ooredootv.backend.services.home.HomeResumeViewingService;

public class MyTVResumeViewingService extends HomeResumeViewingService {
}
