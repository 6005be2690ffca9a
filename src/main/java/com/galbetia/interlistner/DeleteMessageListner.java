/*
 * Callback for deleting a message item at a given list position.
 */
package com.galbetia.interlistner;

import com.galbetia.pojo.ModelMessage;

public interface DeleteMessageListner {
    void deleteMessageListner(ModelMessage.DataBean dataBean, int position);
}
