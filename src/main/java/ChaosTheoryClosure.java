/**
 * Background thread that calls getImage with theory.levelUrl, rescales theory.bg to 128x160,
 * copies its pixels into theory.data and fills an equal-sized theory.renderedData with opaque
 * black.
 */
class ChaosTheoryClosure extends Thread {

    private final ChaosTheory theory;

    ChaosTheoryClosure(ChaosTheory theory) {
        this.theory = theory;
    }

    @Override
    public void run() {
        try {
            theory.getImage(theory.levelUrl);

            theory.bg = theory.rescaleImage(theory.bg, 128, 160);

            theory.data = new int[theory.bg.getWidth() * theory.bg.getHeight()];
            theory.bg.getRGB(theory.data, 0, theory.bg.getWidth(), 0, 0, theory.bg.getWidth(), theory.bg.getHeight());
            theory.renderedData = new int[theory.bg.getWidth() * theory.bg.getHeight()];
            for (int i = 0; i < (theory.bg.getHeight() * theory.bg.getWidth()); i++) {
                theory.renderedData[i] = 0xFF000000;
            }

            // Set only after the arrays are filled, and an exception leaves the state unchanged.
            theory.currentState = theory.STATE_IN_LEVEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
