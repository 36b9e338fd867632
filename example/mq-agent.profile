# Agent profile read by MQExtensionStart: the MQ extension's settings as the agent profile carries them.
introscope.agent.mq.crossprocesstracing.enabled=true
introscope.agent.mq.sysviewtracing.enabled=true
# Queues of QM1 whose whole name matches the regex are not traced.
introscope.agent.mq.tracing.exclude.queuemanager.list=QM1
QM1.mq.tracing.exclude.queues.regex=APP\\.AUDIT\\..*
