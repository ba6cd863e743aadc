package com.huawei.productfeature.dualconnect.contract.view;

import com.huawei.productfeature.dualconnect.contract.ConnectStateContract;

/**
 * A page shown by DualConnAbilityPresenter: the view of ConnectStateContract under the name the
 * detail pages implement.
 */
public interface ConnectStateView extends ConnectStateContract.View2 {
}
