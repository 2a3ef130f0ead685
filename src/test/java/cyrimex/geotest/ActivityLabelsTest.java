/*
 * Checks ActivityLabels.typeLabel's Spanish text for three DetectedActivity types, and its
 * fallback text for 42, a value with no label of its own.
 */
package cyrimex.geotest;

import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ActivityLabelsTest {

    @Test
    public void labelsEachDetectedTypeAndFallsBackForUnknownOnes() {
        assertEquals("Vehículo", ActivityLabels.typeLabel(DetectedActivity.IN_VEHICLE));
        assertEquals("Caminando", ActivityLabels.typeLabel(DetectedActivity.WALKING));
        assertEquals("Inclinación brusca", ActivityLabels.typeLabel(DetectedActivity.TILTING));
        assertEquals("Tipo no idenficado", ActivityLabels.typeLabel(42));
    }
}
