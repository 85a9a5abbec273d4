/*
 * Sends a session to its start page. It finds the home item whose user role the session holds and
 * takes that item's page and microflow names, falling back to the profile's default home page for
 * each. It then either opens the page in the content area or runs the microflow.
 */
package com.dravivo;

import com.dravivo.core.component.ICore;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IFeedback;
import com.dravivo.webui.WebUIException;

import scala.Option;
import scala.collection.IterableLike;
import scala.collection.JavaConverters$;

public final class HomePageRouter {
  /**
   * The singleton instance, assigned by the constructor that the static initializer runs once at
   * class load.
   */
  public static HomePageRouter MODULE$;

  public void redirectToHomePage(final ClientProfile navigation, final IContext context, final ICore core) throws com.dravivo.core.CoreException {
    // find returns the first match in list order, so when several roles match, the earlier item
    // wins. None means both names come from the defaults.
    final Option rolePage = ((IterableLike) JavaConverters$.MODULE$.asScalaBufferConverter(navigation.getHomeItems()).asScala()).find(new UserRoleFilter(context));
    final String microflowName = (String) rolePage.map(new HomePageNameSelector()).getOrElse(new DefaultHomePageName(navigation));
    final String pageName = (String) rolePage.map(new PageNameSelector()).getOrElse(new DefaultPageName(navigation));
    // A page takes precedence over a microflow. An empty page name falls through to the microflow,
    // and if both names are empty a WebUIException is raised.
    if (!pageName.isEmpty()) {
      // The page name goes through JsonHelper.pagePath, so it must have the form Module.Page; the
      // remaining form options use the FeedbackKeys defaults.
      context.addFeedback(new OpenFormFeedback(
        context,
        JsonHelper.MODULE$.pagePath(core.getConfiguration(), pageName),
        IFeedback.FormTarget.CONTENT,
        FeedbackKeys.defaultObjectId(),
        FeedbackKeys.defaultCaption(),
        FeedbackKeys.defaultWidth(),
        FeedbackKeys.defaultHeight(),
        FeedbackKeys.defaultResizable()
      ));
    } else if (!microflowName.isEmpty()) {
      // The microflow is called with no arguments.
      core.execute(context, microflowName, new Object[0]);
    } else {
      throw new WebUIException("No home page or microflow defined.");
    }
  }

  private HomePageRouter() {
    MODULE$ = this;
  }

  static {
    new HomePageRouter();
  }
}
