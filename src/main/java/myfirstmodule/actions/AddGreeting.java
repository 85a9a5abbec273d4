package myfirstmodule.actions;

import com.dravivo.FeedbackHelper;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IFeedback;
import com.dravivo.webui.CustomJavaAction;

/** The app's Java action MyFirstModule.AddGreeting: welcomes a customer with a message. */
public class AddGreeting extends CustomJavaAction<Boolean> {
  private final String customerName;

  public AddGreeting(IContext context, String customerName) {
    super(context);
    this.customerName = customerName;
  }

  @Override
  public Boolean execute() throws Exception {
    FeedbackHelper.MODULE$.addMessage(getContext(), IFeedback.MessageType.INFO, "Welcome, " + customerName + "!", false);
    return Boolean.TRUE;
  }
}
