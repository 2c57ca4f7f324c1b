/*
 * Holds one dotted identifier string per page. The fields from LOGINPAGE to
 * PANORAMAVIDEOPREVIEWPAGE are not final, so they can be reassigned at run time and cannot serve
 * as switch case labels. Login, find-password, register and scan use a brisaro.novoedu prefix, the
 * rest brisaro.primary.school.
 */
package brisaro.primary.school.com.constant;

public class IntentURI {
  public static String LOGINPAGE="brisaro.novoedu.primary.school.loginpage";
  public static String FINDPWDPAGE="brisaro.novoedu.primary.school.findpwdpage";
  public static String REGISTERPAGE="brisaro.novoedu.primary.school.registerpage";
  public static String MAINPAGE="brisaro.primary.school.mainpage";
  public static String SHOWSCANCREAME="brisaro.novoedu.school.scanpage";
  public static String HOTPAGE="brisaro.primary.school.hotpage";
  public static String LOCALVIDEOPAGE="brisaro.primary.school.localvideopage";
  public static String POLYVVIDEOPAGE="brisaro.primary.school.polyvvideopage";
  public static String SIMPLEVRPANORAMAACTIVITY="brisaro.primary.school.simplevrpanoramaactivity";
  public static String MOREPICTUREPAGE="brisaro.primary.school.morepicturepage";
  public static String ZOOMPAGE="brisaro.primary.school.zoompage";
  public static String TIMELAPSEPAGE="brisaro.primary.school.timelapsepage";
  public static String MOREPOINGPAGE="brisaro.primary.school.morepoingpage";
  public static String SHOWMOREPOSTIONPAGE="brisaro.primary.school.showmorepostionpage";
  public static String PCMPLAYERPAGE="brisaro.primary.school.pcmplayerpage";
  public static String CURRICULUMSOURCEPAGE="brisaro.primary.school.curriculumsourcepage";
  public static String VRSHOW="brisaro.primary.school.vrshow";
  public static String PANORAMAVIDEOPREVIEWPAGE="brisaro.primary.school.panoramavideopreviewpage";
  /**
   * Final and set from literals, so these four are compile-time constants inlined wherever they
   * are read.
   */
  public static final String PERFECTSCHOOLINFOPAGE="brisaro.primary.school.perfectschoolinfopage";
  public static final String SHOWSCHOOLINFOPAGE="brisaro.primary.school.showschoolinfopage";
  public static final String SOURCEDOWNLOADPAGE="brisaro.primary.school.sourcedownloadpage";
  public static final String SETTINGMAINPAGE="brisaro.primary.school.settingmainpage";
}
