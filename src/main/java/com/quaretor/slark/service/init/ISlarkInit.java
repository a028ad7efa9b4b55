/*
 * An init hook that is handed the SlarkConfig carrying the application.
 */
package com.quaretor.slark.service.init;

public interface ISlarkInit {

    void init(SlarkConfig slarkConfig);
}
