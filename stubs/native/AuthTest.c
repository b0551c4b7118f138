/* Stand-in for the camera maker's native libAuthTest, which SurveillanceFragment loads with
 * System.loadLibrary("AuthTest"). The app calls no function of it: the library only has to load. */
int dfss_auth_test_loaded = 1;
