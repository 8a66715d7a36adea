/*
 * Builds a BundleForm from a bundle's text. The text is split on ';' into records, each record's
 * first letter picks what it adds (action, colors, drawable, background, title, image, link or
 * text item), and its fields are split on ':'. Both constructors go through parse, which creates
 * the form, feeds it the records in order, may append a default command and a shared command
 * record depending on mode, and then calls build. A record that fails to parse is logged and
 * skipped, so the rest still load. Images come from a record store first, then from the jar, then
 * from a fallback image.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class BundleLoader {
    /**
     * Indexed by engine.language, so the language index must be 0 or 1; each entry is a centered
     * ('C') N record whose action tag gives action "OK" and value "+exit", which becomes a type-14
     * item.
     */
    private static final String[] defaultCommands = new String[]{"N:C:\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c:A:OK:+exit", "N:C:Continue:A:OK:+exit"};
    public BundleForm form;

    public BundleLoader(Bundle bundle, iMidlet midlet, GameEngine engine, byte mode) {
        this.parse(bundle.text, bundle, midlet, engine, mode);
    }

    public BundleLoader(String text, iMidlet midlet, GameEngine engine, byte mode) {
        this.parse(text, null, midlet, engine, mode);
    }

    /**
     * When a bundle is given, its text replaces the text argument.
     */
    private void parse(String text, Bundle bundle, iMidlet midlet, GameEngine engine, byte mode) {
        try {
            // The form must exist before any record is parsed, because every parseRecord branch
            // adds to this.form.
            this.form = new BundleForm(bundle, this, midlet, engine, mode);
            if (bundle != null) {
                text = bundle.text;
            }
            Tokenizer tokenizer = new Tokenizer(text, ';');
            String record;
            while ((record = tokenizer.nextToken()) != null) {
                try {
                    // Empty records come from ";;" or a trailing ';', which the tokenizer returns
                    // as empty strings.
                    if (record.length() > 0) {
                        this.parseRecord(record);
                    }
                } catch (Exception e) {
                    GameEngine.log("wrong record" + record);
                }
            }
            // The default command is added only when no record already carries "+exit" or
            // "+return" and mode is nonzero, so mode 0 forms get none.
            if (text.indexOf(":+exit") < 0 && text.indexOf(":+return") < 0 && mode != 0) {
                this.parseRecord(defaultCommands[engine.language]);
            }
            // Modes 4, 8 and MODE_EXIT skip the shared command record; for the others its last
            // character is cut off and the rest is parsed as a single record.
            if (mode != 4 && mode != 8 && mode != GameEngine.MODE_EXIT) {
                this.parseRecord(GameEngine.commandRecords[engine.language].substring(0,
                        GameEngine.commandRecords[engine.language].length() - 1));
            }
            // build runs after all records, so it sees the full set of items, colors and actions.
            this.form.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int parseAlign(String record) {
        // The alignment letter is the field right after the tag: "I:R:..." gives 2, "N:C:..."
        // gives 1, and any other letter gives 0.
        if (record.charAt(2) == 'C') {
            return 1;
        }
        if (record.charAt(2) == 'R') {
            return 2;
        }
        return 0;
    }

    /**
     * Tries record 1 of store "image3"+name, then the jar resource of that name, then "/frx.png";
     * it returns null only if all three fail.
     */
    private static Image loadImage(String name) {
        String storeName = "image3" + name;
        Image image;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            byte[] data = store.getRecord(1);
            image = Image.createImage(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            image = null;
            GameEngine.log("Error occured (loading image from rms) " + name);
            GameEngine.log("lets try to load it from jar");
            try {
                image = Image.createImage(name);
            } catch (Exception e1) {
                GameEngine.log("Loading image failed. Ignore this record");
            }
        }
        if (image == null) {
            try {
                return Image.createImage("/frx.png");
            } catch (Exception e) {
                return image;
            }
        }
        return image;
    }

    private void parseRecord(String record) {
        Tokenizer tokenizer = new Tokenizer(record, ':');
        // Drops the tag letter itself, which the switch reads with charAt(0).
        tokenizer.nextToken();
        try {
            switch (record.charAt(0)) {
                case 'A': {
                    String label = tokenizer.nextToken();
                    // The field between the label and the action is skipped, e.g. "A:Back:x:go"
                    // calls addAction("Back", "go").
                    tokenizer.nextToken();
                    this.form.addAction(label, tokenizer.nextToken());
                    return;
                }
                case 'C': {
                    int count = 0;
                    // Holds up to twelve hex colors and unlisted slots stay 0, e.g. "C:FF0000"
                    // sets only the first to 0xFF0000; a thirteenth value overflows the array and
                    // is logged below.
                    int[] colors = new int[12];
                    String value;
                    while ((value = tokenizer.nextToken()) != null) {
                        colors[count] = Integer.parseInt(value, 16);
                        count++;
                    }
                    this.form.setColors(colors[0], colors[1], colors[2], colors[3], colors[4], colors[5], colors[6],
                            colors[7], colors[8], colors[9], colors[10], colors[11]);
                    return;
                }
                case 'D': {
                    String kind = tokenizer.nextToken();
                    // x and y are decimal, unlike the hex values of a C record; only the first
                    // letter of the kind field is used.
                    int x = Integer.parseInt(tokenizer.nextToken());
                    int y = Integer.parseInt(tokenizer.nextToken());
                    Image image = loadImage(tokenizer.nextToken());
                    this.form.addDrawable(kind.charAt(0), x, y, image);
                    return;
                }
                case 'G':
                    this.form.setBackground(loadImage(tokenizer.nextToken()));
                    return;
                case 'H':
                    this.form.setTitle(tokenizer.nextToken());
                    return;
                case 'I': {
                    // Skips the alignment field, which parseAlign reads straight from the record.
                    tokenizer.nextToken();
                    Image image = loadImage(tokenizer.nextToken());
                    String actionTag;
                    // With an "A" tag the image becomes a type-13 item carrying an action and a
                    // value; otherwise it is a plain type-10 image.
                    if ((actionTag = tokenizer.nextToken()) != null && actionTag.charAt(0) == 'A') {
                        String action = tokenizer.nextToken();
                        this.form.addItem(13, parseAlign(record), "", tokenizer.nextToken(), image, "", "", action);
                        return;
                    }
                    this.form.addItem(10, parseAlign(record), "", "", image, "", "", "");
                    return;
                }
                case 'L': {
                    String attribute = tokenizer.nextToken();
                    String label = tokenizer.nextToken();
                    String target = tokenizer.nextToken();
                    String extra = tokenizer.nextToken();
                    // Joins target and the last field with '#', e.g. "L:a:Go:page:e:top" gives
                    // label "Go" and link "page#top".
                    String link = target + "#" + tokenizer.nextToken();
                    this.form.addItem(16, 0, label, link, null, attribute, extra, "");
                    return;
                }
                case 'N':
                case 'Q':
                case 'S': {
                    tokenizer.nextToken();
                    String label = tokenizer.nextToken();
                    String actionTag;
                    if ((actionTag = tokenizer.nextToken()) != null && actionTag.charAt(0) == 'A') {
                        // When an action follows, the tag sets the type: Q gives 13, N gives 14
                        // and S stays 11; without an action all three become type 11 with no value
                        // or action.
                        int type = 11;
                        if (record.charAt(0) == 'Q') {
                            type = 13;
                        } else if (record.charAt(0) == 'N') {
                            type = 14;
                        }
                        String action = tokenizer.nextToken();
                        GameEngine.log(label + " " + type);
                        String value = tokenizer.nextToken();
                        this.form.addItem(type, parseAlign(record), label, value, null, "", "", action);
                        return;
                    }
                    this.form.addItem(11, parseAlign(record), label, "", null, "", "", "");
                    return;
                }
                case 'T': {
                    String label = tokenizer.nextToken();
                    String extra = tokenizer.nextToken();
                    String attribute = tokenizer.nextToken();
                    // T records are left-aligned (0) and carry no value or action.
                    this.form.addItem(12, 0, label, "", null, attribute, extra, "");
                    return;
                }
                default:
                    GameEngine.log("Unhandled Tag <" + record.charAt(0) + ">");
                    break;
            }
        } catch (Exception e) {
            // Bad numbers or missing fields land here, so the faulty record is logged and the
            // caller goes on to the next one.
            GameEngine.log("ERROR: Incorrect bundle record <" + record + ">");
            e.printStackTrace();
        }
    }

}
