// Stand-in for androidx core's AccessibilityNodeProviderCompat bridge: the platform provider asking a MultiHolder.
package accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import app.transform.MultiHolder;

/**
 * findAccessibilityNodeInfosByText is not forwarded here, unlike in the androidx bridge, so the
 * platform default applies.
 */
public final class NodeProviderBridge extends AccessibilityNodeProvider {
  public final MultiHolder compat;

  public NodeProviderBridge(MultiHolder compat) {
    this.compat = compat;
  }

  @Override
  public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
    NodeInfo node = compat.createNodeInfo(virtualViewId);
    return node == null ? null : node.info;
  }

  @Override
  public AccessibilityNodeInfo findFocus(int focus) {
    NodeInfo node = compat.findFocus(focus);
    return node == null ? null : node.info;
  }

  @Override
  public boolean performAction(int virtualViewId, int action, Bundle arguments) {
    return compat.performAction(virtualViewId, action, arguments);
  }
}
