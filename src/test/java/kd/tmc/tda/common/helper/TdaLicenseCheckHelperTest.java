/*
 * Opening the visual report without a licence is cancelled: the event is marked cancelled, carries
 * a message naming tda_decisanlsresvisual, and holds a form show parameter.
 */
package kd.tmc.tda.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.form.events.PreOpenFormEventArgs;

class TdaLicenseCheckHelperTest {

    @Test
    void withoutALicenceTheVisualReportDoesNotOpen() {
        PreOpenFormEventArgs e = new PreOpenFormEventArgs();
        TdaLicenseCheckHelper.checkTdaLicense(e);
        assertTrue(e.isCancel());
        assertEquals("No licence for tda_decisanlsresvisual.", e.getCancelMessage());
        assertNotNull(e.getCancelFormShowParameter());
    }
}
