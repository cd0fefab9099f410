// Loaded by the example's script plugins: extends the plugin base class with a function for every
// stage, which records the call and then runs the plugin's own function for that stage, if any.
var BotpPluginExample = Java.type('BotpPluginExample');

function recordingPlugin(base, name, stages) {
    var overrides = {};
    Java.from(base.class.getDeclaredMethods()).forEach(function (m) {
        if (m.parameterCount == 1) {
            overrides[m.name] = function (e) {
                BotpPluginExample.called(name);
                if (stages[m.name]) stages[m.name](e);
            };
        }
    });
    return new (Java.extend(base))(overrides);
}
